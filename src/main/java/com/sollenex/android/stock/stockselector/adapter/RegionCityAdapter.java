/*
 * Binds RegionCityBean items to RecyclerView rows that show the city name and a check icon. The
 * rows sit under sticky headers labelled with the upper-cased first character returned by
 * getFirstChar. Tapping a row flips the bean's check flag and the icon at once; the flag lives on
 * the bean and each bind reads it back, so the icon survives view recycling. Both sets of adapter
 * callbacks forward to the public create and bind methods, and getSectionLetter feeds both the
 * header id and the header text.
 */
package com.sollenex.android.stock.stockselector.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.industry.adapter.StickyHeaderAdapter;
import com.sollenex.android.stock.stockselector.bean.RegionCityBean;

import java.util.List;

public class RegionCityAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter
{

    /**
     * Stored as given, without a copy; getItemCount and binding read the caller's current list.
     */
    private final List<RegionCityBean> cities;

    public class CityViewHolder extends RecyclerView.ViewHolder
    {

        public final TextView nameView;
        public final ImageView checkView;

        public CityViewHolder(View view)
        {
            super(view);
            this.nameView = (TextView)view.findViewById(R.id.tv_name);
            this.checkView = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView headerView;

        public HeaderViewHolder(View view)
        {
            super(view);
            this.headerView = (TextView)view.findViewById(R.id.tv_header);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        return createHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Only valid for holders made by onCreateHeaderViewHolder, which returns a
        // HeaderViewHolder.
        bindHeaderViewHolder((HeaderViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindCityViewHolder((CityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createCityViewHolder(parent, viewType);
    }

    public RegionCityAdapter(List<RegionCityBean> cityList)
    {
        cities = cityList;
    }

    @Override
    public int getItemCount()
    {
        return cities.size();
    }

    public CityViewHolder createCityViewHolder(ViewGroup parent, int 
            viewType)
    {
        // The same layout serves every row whatever the viewType; the parent is passed for layout
        // params while attachToRoot stays false, because RecyclerView attaches rows itself.
        return new CityViewHolder(
            LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.industry_list_item, parent, false));
    }

    public void bindCityViewHolder(final CityViewHolder holder, int 
            position)
    {
        final RegionCityBean city = cities.get(position);
        holder.nameView.setText(city.getCity());
        if(city.isCheck()){
            holder.checkView.setVisibility(View.VISIBLE);
        }else{
            holder.checkView.setVisibility(View.GONE);
        }
        // Setting a fresh listener on each bind ties a reused view to the bean that is currently
        // at its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No adapter notification follows; the flag on the bean keeps the icon right on
                // the next bind.
                city.setCheck(!city.isCheck());
                if(city.isCheck()){
                    holder.checkView.setVisibility(View.VISIBLE);
                }else{
                    holder.checkView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public long getHeaderId(int position)
    {
        // Beans whose first character upper-cases to the same letter share an id: "b" and "B" both
        // give 'B', which is id 66.
        return getSectionLetter(position);
    }

    public void bindHeaderViewHolder(HeaderViewHolder holder, int position)
    {
        holder.headerView.setText(String.valueOf(getSectionLetter(position)));
    }

    public char getSectionLetter(int position)
    {
        char letter;
        try{
            letter = cities
                    .get(position)
                    .getFirstChar()
                    .toUpperCase()
                    .charAt(0);
        }catch (Exception e){
            // A null or empty first-char string, or any other exception, yields '#' (id 35)
            // instead of failing the bind.
            letter = "#".charAt(0);
        }
        return letter;
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent)
    {
        return new HeaderViewHolder(
            LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.industry_item_header, parent, false));
    }

}
