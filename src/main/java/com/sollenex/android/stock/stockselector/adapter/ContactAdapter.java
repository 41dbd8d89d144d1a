/*
 * Binds a list of Contact objects to RecyclerView rows that show a name and a check icon. The rows
 * sit under sticky headers labelled with the upper-cased first character of each contact's pinyin.
 * Tapping a row flips the check flag stored on its Contact, and every bind reads that flag again,
 * so recycled rows show the right icon. The RecyclerView and StickyHeaderAdapter callbacks pass
 * their work to the public create and bind methods, and getSectionLetter supplies both the header
 * id and the header label.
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
import com.sollenex.android.stock.stockselector.bean.Contact;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter
{

    /**
     * Kept by reference, not copied, so later edits the caller makes to the list change what is
     * counted and bound.
     */
    private final List<Contact> contacts;

    public class ContactViewHolder extends RecyclerView.ViewHolder
    {

        public final TextView nameView;
        public final ImageView checkView;

        public ContactViewHolder(View view)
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
        bindHeaderViewHolder((HeaderViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // onCreateViewHolder only creates ContactViewHolder, so this cast holds for every row.
        bindContactViewHolder((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createContactViewHolder(parent, viewType);
    }

    public ContactAdapter(List<Contact> contactList)
    {
        contacts = contactList;
    }

    @Override
    public int getItemCount()
    {
        return contacts.size();
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int 
            viewType)
    {
        // viewType is ignored, so all rows share one layout; attachToRoot is false because
        // RecyclerView adds the view itself.
        return new ContactViewHolder(
            LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.industry_list_item, parent, false));
    }

    public void bindContactViewHolder(final ContactViewHolder holder, int 
            position)
    {
        final Contact contact = contacts.get(position);
        holder.nameView.setText(contact.name);
        if(contact.isCheck()){
            holder.checkView.setVisibility(View.VISIBLE);
        }else{
            holder.checkView.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind, so a recycled row toggles the Contact that is now
        // at its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is updated directly, without notifying the adapter; the flag on the
                // Contact is what a later bind reads.
                contact.setCheck(!contact.isCheck());
                if(contact.isCheck()){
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
        // The char widens to long, so contacts whose pinyin starts with the same letter share an
        // id: "li" and "liu" both give 'L', which is id 76.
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
            letter = contacts
                    .get(position)
                    .getPinyin()
                    .toUpperCase()
                    .charAt(0);
        }catch (Exception e){
            // Any exception, such as one from a null or empty pinyin, falls back to '#', whose id
            // is 35.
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
