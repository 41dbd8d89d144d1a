/*
 * Backs a list of number settings for one chart indicator, with one DynamicNumberSettingView row
 * per parameter. setData supplies three things: the row list, whose size sets the row count; the
 * indicator name, which picks a branch in getView; and the AlgorithmDetailBean, whose sub-beans
 * hold each row's value and on/off flag. getView gives each row its allowed range, labels and
 * current value. The helpers it calls write through the holder field, which getView points at the
 * row being bound, so they work only during getView. setRestoreMode and setOnSettingChangeListener
 * set state that getView passes to every row it binds.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stock.view.DynamicNumberSettingView;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * K线设置适配器
 */
public class KlineSettingAdapter extends BaseAdapter {

    /**
     * Passed to each row's setup together with the listener.
     */
    private Activity activity;
    public ArrayList<DynamicNumberSettingView> settingViews = new ArrayList<>();

    /**
     * Only its size and its entries' hash codes are read here; the values shown come from
     * detailBean, matched by row position.
     */
    private List<AlgorithmDetailBean.ADIBean> items;
    /**
     * Picks the branch in getView's switch. It has to be set through setData before rows are
     * drawn, because a switch on a null string throws.
     */
    private String indicatorName;
    private AlgorithmDetailBean detailBean;
    private LayoutInflater inflater;
    private OnSettingChangeListener listener;
    /**
     * Points at the holder of the row that getView is binding; bindBean and the other helpers
     * write through it.
     */
    private ViewHolder holder;
    /**
     * Handed to each row before its value is bound and reset to false afterwards, so the flag
     * covers only the binding step.
     */
    private boolean restoreMode;

    public KlineSettingAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > 0) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Uses the item's hash code as the id, matching hasStableIds. A position at or past the end
     * gives 0, and a negative position is returned as is.
     */
    @Override
    public long getItemId(int position) {
        if (items != null && items.size() > position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position).hashCode();
            } else {
                return position;
            }
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and tags a new row only when no recycled view is given. A recycled row keeps
        // what its last bind left, so the branches below set texts, ranges and visibilities again
        // on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_kline_explain_setting_item, parent, false);
            holder = new ViewHolder();
            holder.settingView = (DynamicNumberSettingView) convertView.findViewById(R.id.dynamic_number_setting_view);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // The listener and restore flag are applied before the switch so they are in place when
        // values are written.
        holder.settingView.setup(activity, listener);
        holder.settingView.setIsRestore(restoreMode);
        // Each branch sets the seek bar's maximum to the upper bound minus the lower bound and
        // passes the lower bound to setMinProgress. For MA, the range 1 to 250 becomes a seek bar
        // of 0 to 249 with an offset of 1.
        switch (indicatorName) {
            case "MA":
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("250");
                holder.settingView.getSeekBar().setMax(250 - 1);
                holder.settingView.setMinProgress(1);
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getExplainTv().setText("日均线");
                holder.settingView.getSwitchButton().setVisibility(View.VISIBLE);
                holder.settingView.setType("ma");
                // Positions 0 to 6 map to ma1 to ma7; a later position binds no value and keeps
                // the recycled row's number.
                if (position == 0) {
                    bindBean(detailBean.getMaBean().getMa1());
                } else if (position == 1) {
                    bindBean(detailBean.getMaBean().getMa2());
                } else if (position == 2) {
                    bindBean(detailBean.getMaBean().getMa3());
                } else if (position == 3) {
                    bindBean(detailBean.getMaBean().getMa4());
                } else if (position == 4) {
                    bindBean(detailBean.getMaBean().getMa5());
                } else if (position == 5) {
                    bindBean(detailBean.getMaBean().getMa6());
                } else if (position == 6) {
                    bindBean(detailBean.getMaBean().getMa7());
                }
                break;
            case "BOLL":
                holder.settingView.setType("boll");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getFirstText().setVisibility(View.VISIBLE);
                // The side label gets a fixed 70 dp width here and 30 dp in the MACD branch, with
                // its layout params replaced on every bind.
                holder.settingView.getFirstText().setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtil.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT));
                if (position == 0) {
                    holder.settingView.getMinNumberTv().setText("5");
                    holder.settingView.getMaxNumberTv().setText("100");
                    holder.settingView.setMinProgress(5);
                    holder.settingView.getSeekBar().setMax(100 - 5);
                    // BOLL rows only write the number; unlike bindBean, this leaves the switch and
                    // updateState untouched.
                    setDynamicNumber(detailBean.getBollBean().getN().getValue());
                    holder.settingView.getFirstText().setText("标准差");
                } else {
                    holder.settingView.getMinNumberTv().setText("1");
                    holder.settingView.getMaxNumberTv().setText("10");
                    holder.settingView.setMinProgress(1);
                    holder.settingView.getSeekBar().setMax(10 - 1);
                    setDynamicNumber(detailBean.getBollBean().getK().getValue());
                    holder.settingView.getFirstText().setText("宽度");
                }
                break;
            case "成交量":
                holder.settingView.setType("volume");
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("200");
                holder.settingView.setMinProgress(1);
                holder.settingView.getSeekBar().setMax(200 - 1);
                holder.settingView.getSwitchButton().setVisibility(View.VISIBLE);
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getExplainTv().setText("日均线");
                // Position 0 binds v1 and every other position binds v2; the amount branch below
                // follows the same pattern with a1 and a2.
                if (position == 0) {
                    bindBean(detailBean.getVolumeBean().getV1());
                } else {
                    bindBean(detailBean.getVolumeBean().getV2());
                }
                break;
            case "成交额":
                holder.settingView.setType("amount");
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("200");
                holder.settingView.setMinProgress(1);
                holder.settingView.getSeekBar().setMax(200 - 1);
                holder.settingView.getSwitchButton().setVisibility(View.VISIBLE);
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getExplainTv().setText("日均线");
                if (position == 0) {
                    bindBean(detailBean.getAmountBean().getA1());
                } else {
                    bindBean(detailBean.getAmountBean().getA2());
                }
                break;
            case "WR":
                holder.settingView.setType("wr");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(2);
                holder.settingView.getSeekBar().setMax(100 - 2);
                if (position == 0) {
                    bindBean(detailBean.getWrBean().getWrs());
                } else {
                    bindBean(detailBean.getWrBean().getWrl());
                }
                break;
            case "MACD":
                holder.settingView.setType("macd");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getFirstText().setVisibility(View.VISIBLE);
                holder.settingView.getFirstText().setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtil.dpToPx(30), LinearLayout.LayoutParams.WRAP_CONTENT));
                // MACD rows have separate ranges: S runs from 5 to 40, L from 10 to 100, and M,
                // used for position 2 and beyond, from 2 to 40.
                if (position == 0) {
                    holder.settingView.getMinNumberTv().setText("5");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(5);
                    holder.settingView.getSeekBar().setMax(40 - 5);
                    setDynamicNumber(detailBean.getMacdBean().getS().getValue());
                    holder.settingView.getFirstText().setText("S");
                } else if (position == 1) {
                    holder.settingView.getMinNumberTv().setText("10");
                    holder.settingView.getMaxNumberTv().setText("100");
                    holder.settingView.setMinProgress(10);
                    holder.settingView.getSeekBar().setMax(100 - 10);
                    setDynamicNumber(detailBean.getMacdBean().getL().getValue());
                    holder.settingView.getFirstText().setText("L");
                } else {
                    holder.settingView.getMinNumberTv().setText("2");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(2);
                    holder.settingView.getSeekBar().setMax(40 - 2);
                    setDynamicNumber(detailBean.getMacdBean().getM().getValue());
                    holder.settingView.getFirstText().setText("M");
                }
                break;
            case "KDJ":
                holder.settingView.setType("kdj");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                // KDJ rows write only the number: N runs from 1 to 100, while M1 and M2, the
                // latter used for position 2 and beyond, run from 2 to 40.
                if (position == 0) {
                    holder.settingView.getMinNumberTv().setText("1");
                    holder.settingView.getMaxNumberTv().setText("100");
                    holder.settingView.setMinProgress(1);
                    holder.settingView.getSeekBar().setMax(100 - 1);
                    setDynamicNumber(detailBean.getKdjBean().getN().getValue());
                } else if (position == 1) {
                    holder.settingView.getMinNumberTv().setText("2");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(2);
                    holder.settingView.getSeekBar().setMax(40 - 2);
                    setDynamicNumber(detailBean.getKdjBean().getM1().getValue());
                } else {
                    holder.settingView.getMinNumberTv().setText("2");
                    holder.settingView.getMaxNumberTv().setText("40");
                    holder.settingView.setMinProgress(2);
                    holder.settingView.getSeekBar().setMax(40 - 2);
                    setDynamicNumber(detailBean.getKdjBean().getM2().getValue());
                }
                break;
            case "RSI":
                holder.settingView.setType("rsi");
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(2);
                holder.settingView.getSeekBar().setMax(100 - 2);
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                // Positions 0 and 1 bind rsis and rsil, and any later position binds rsim.
                if (position == 0) {
                    bindBean(detailBean.getRsiBean().getRsis());
                } else if (position == 1) {
                    bindBean(detailBean.getRsiBean().getRsil());
                } else {
                    bindBean(detailBean.getRsiBean().getRsim());
                }
                break;
            case "BIAS":
                holder.settingView.setType("bias");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("1");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(1);
                holder.settingView.getSeekBar().setMax(100 - 1);
                if (position == 0) {
                    bindBean(detailBean.getBiasBean().getB1());
                } else if (position == 1) {
                    bindBean(detailBean.getBiasBean().getB2());
                } else {
                    bindBean(detailBean.getBiasBean().getB3());
                }
                break;
            case "CCI":
                holder.settingView.setType("cci");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.getSeekBar().setMax(100 - 2);
                holder.settingView.setMinProgress(2);
                // CCI has a single setting, so every position shows the same ccin value.
                setDynamicNumber(detailBean.getCciBean().getCcin().getValue());

                break;
            case "PSY":
                holder.settingView.setType("psy");
                holder.settingView.getExplainTv().setText("日");
                holder.settingView.getFirstText().setVisibility(View.GONE);
                holder.settingView.getSwitchButton().setVisibility(View.GONE);
                holder.settingView.getMinNumberTv().setText("2");
                holder.settingView.getMaxNumberTv().setText("100");
                holder.settingView.setMinProgress(2);
                holder.settingView.getSeekBar().setMax(100 - 2);
                // Positions past 1 bind nothing and keep the recycled row's value.
                if (position == 0) {
                    bindBean(detailBean.getPsyBean().getPsy());
                } else if (position == 1) {
                    bindBean(detailBean.getPsyBean().getPsyMa());
                }
                break;
        }
        holder.settingView.setIsRestore(false);
        // 最后一个没有分割线
        if (position == items.size() - 1) {
            holder.settingView.getDivider().setVisibility(View.GONE);
        } else {
            // Set in both branches because a recycled row may come from the last position and be
            // reused elsewhere.
            holder.settingView.getDivider().setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Writes the switch, then the number, then updateState, all from one ADIBean.
     */
    private void bindBean(AlgorithmDetailBean.ADIBean bean) {
        setSwitchChecked(bean.getOnOff() == 0);
        setDynamicNumber(bean.getValue());
        applyValueAndOnOff(bean.getValue(), bean.getOnOff());
    }

    private void applyValueAndOnOff(int value, int onOff) {
        holder.settingView.updateState(value, onOff);
    }

    /**
     * Takes the inverse of the wanted state: bindBean passes onOff == 0 and this negates it, so
     * onOff 1 checks the switch and onOff 0 leaves it unchecked.
     */
    private void setSwitchChecked(boolean onOff) {
        holder.settingView.getSwitchButton().setCheckedImmediately(!onOff);
    }

    private void setDynamicNumber(int value) {
        holder.settingView.getDynamicNumber().setText(String.valueOf(value));
    }

    /**
     * Stores the references and does not call notifyDataSetChanged, so rows already on screen keep
     * their old values until the list redraws them.
     */
    public void setData(List<AlgorithmDetailBean.ADIBean> items, String indicatorName, AlgorithmDetailBean detailBean) {
        this.items = items;
        this.indicatorName = indicatorName;
        this.detailBean = detailBean;
    }

    /**
     * Read by getView only on the next bind; rows already drawn are not rebound by this call.
     */
    public void setRestoreMode(boolean restoreMode) {
        this.restoreMode = restoreMode;
    }

    public void setOnSettingChangeListener(OnSettingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Every row reports itself as disabled, so the list treats none of them as clickable or
     * selectable items.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Holds the row's setting view so a recycled row does not need findViewById again.
     */
    private class ViewHolder {
        DynamicNumberSettingView settingView;
    }

    /**
     * Handed to every row through setup; DynamicNumberSettingView decides when it is called.
     */
    public interface OnSettingChangeListener {
        void onSettingChanged();
    }
}
