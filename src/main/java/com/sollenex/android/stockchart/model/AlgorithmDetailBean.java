/*
 * Holds a Gson-mapped tree of parameter groups, one for each JSON key from ma to psy. Each group
 * is a BaseBean subclass whose fields are ADIBean entries, and each entry carries a name, an
 * on/off int and an int value. Every field starts with a default instance, so a new object, or one
 * parsed from JSON that lacks some keys, still has complete groups. Callers reach a group through
 * its getter and then read single entries, walk them in fixed order with getList, or render the
 * values with getSettingString where the group defines one. Entries are shared by reference, so
 * edits made through getList or a getter change this object.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The root object. Each of its eleven fields is one group, and each setter replaces a whole group
 * without checks; a null passed in is returned as is by the matching getter.
 */
public class AlgorithmDetailBean {

    @SerializedName("ma")
    private MaBean maBean = new MaBean();
    @SerializedName("boll")
    private BollBean bollBean = new BollBean();
    @SerializedName("volume")
    private VolumeBean volumeBean = new VolumeBean();
    @SerializedName("amount")
    private AmountBean amountBean = new AmountBean();
    @SerializedName("macd")
    private MacdBean macdBean = new MacdBean();
    @SerializedName("kdj")
    private KdjBean kdjBean = new KdjBean();
    @SerializedName("rsi")
    private RsiBean rsiBean = new RsiBean();
    @SerializedName("wr")
    private WrBean wrBean = new WrBean();
    @SerializedName("cci")
    private CciBean cciBean = new CciBean();
    @SerializedName("bias")
    private BiasBean biasBean = new BiasBean();
    @SerializedName("psy")
    private PsyBean psyBean = new PsyBean();

    public MaBean getMaBean() {
        return maBean;
    }

    public void setMaBean(MaBean maBean) {
        this.maBean = maBean;
    }

    public BollBean getBollBean() {
        return bollBean;
    }

    public void setBollBean(BollBean bollBean) {
        this.bollBean = bollBean;
    }

    public VolumeBean getVolumeBean() {
        return volumeBean;
    }

    public void setVolumeBean(VolumeBean volumeBean) {
        this.volumeBean = volumeBean;
    }

    public AmountBean getAmountBean() {
        return amountBean;
    }

    public void setAmountBean(AmountBean amountBean) {
        this.amountBean = amountBean;
    }

    public MacdBean getMacdBean() {
        return macdBean;
    }

    public void setMacdBean(MacdBean macdBean) {
        this.macdBean = macdBean;
    }

    public KdjBean getKdjBean() {
        return kdjBean;
    }

    public void setKdjBean(KdjBean kdjBean) {
        this.kdjBean = kdjBean;
    }

    public RsiBean getRsiBean() {
        return rsiBean;
    }

    public void setRsiBean(RsiBean rsiBean) {
        this.rsiBean = rsiBean;
    }

    public WrBean getWrBean() {
        return wrBean;
    }

    public void setWrBean(WrBean wrBean) {
        this.wrBean = wrBean;
    }

    public CciBean getCciBean() {
        return cciBean;
    }

    public void setCciBean(CciBean cciBean) {
        this.cciBean = cciBean;
    }

    public BiasBean getBiasBean() {
        return biasBean;
    }

    public void setBiasBean(BiasBean biasBean) {
        this.biasBean = biasBean;
    }

    public PsyBean getPsyBean() {
        return psyBean;
    }

    public void setPsyBean(PsyBean psyBean) {
        this.psyBean = psyBean;
    }

    /**
     * Seven entries with default values 5, 10, 20, 30, 60, 120 and 250. Only ma1, ma2, ma3 and ma5
     * start switched on (onOff 1); the other three start at 0. With no annotation, each field maps
     * to the JSON key of the same name.
     */
    public static class MaBean extends BaseBean {

        private ADIBean ma1 = new ADIBean("ma1", 1, 5);
        private ADIBean ma2 = new ADIBean("ma2", 1, 10);
        private ADIBean ma3 = new ADIBean("ma3", 1, 20);
        private ADIBean ma4 = new ADIBean("ma4", 0, 30);
        private ADIBean ma5 = new ADIBean("ma5", 1, 60);
        private ADIBean ma6 = new ADIBean("ma6", 0, 120);
        private ADIBean ma7 = new ADIBean("ma7", 0, 250);

        @Override
        public List<ADIBean> getList() {
            // Builds a new list on every call in the fixed order ma1 to ma7. Adding or removing
            // items does not affect this bean, but the elements are the live ADIBean fields, so
            // changing one through the list changes the setting. A field set to null appears as a
            // null element.
            List<ADIBean> list = new ArrayList<>();
            list.add(ma1);
            list.add(ma2);
            list.add(ma3);
            list.add(ma4);
            list.add(ma5);
            list.add(ma6);
            list.add(ma7);
            return list;
        }

        public ADIBean getMa1() {
            return ma1;
        }

        public void setMa1(ADIBean ma1) {
            this.ma1 = ma1;
        }

        public ADIBean getMa2() {
            return ma2;
        }

        public void setMa2(ADIBean ma2) {
            this.ma2 = ma2;
        }

        public ADIBean getMa3() {
            return ma3;
        }

        public void setMa3(ADIBean ma3) {
            this.ma3 = ma3;
        }

        public ADIBean getMa4() {
            return ma4;
        }

        public void setMa4(ADIBean ma4) {
            this.ma4 = ma4;
        }

        public ADIBean getMa5() {
            return ma5;
        }

        public void setMa5(ADIBean ma5) {
            this.ma5 = ma5;
        }

        public ADIBean getMa6() {
            return ma6;
        }

        public void setMa6(ADIBean ma6) {
            this.ma6 = ma6;
        }

        public ADIBean getMa7() {
            return ma7;
        }

        public void setMa7(ADIBean ma7) {
            this.ma7 = ma7;
        }

        /**
         * Uses only its argument, not this bean's fields. It returns true just when the entry
         * exists and onOff equals exactly 1, so 0, 2 or -1 all read as off; for example, the
         * default ma4 gives false and ma1 gives true.
         */
        public boolean isOn(ADIBean bean) {
            return bean != null && bean.getOnOff() == 1;
        }

        @Override
        public String toString() {
            // Delegates each entry to ADIBean.toString, so a null entry prints as null.
            return "MaBean{" +
                    "ma1=" + ma1 +
                    ", ma2=" + ma2 +
                    ", ma3=" + ma3 +
                    ", ma4=" + ma4 +
                    ", ma5=" + ma5 +
                    ", ma6=" + ma6 +
                    ", ma7=" + ma7 +
                    '}';
        }
    }

    /**
     * Two entries, n defaulting to 20 and k to 2, both on.
     */
    public static class BollBean extends BaseBean {

        private ADIBean n = new ADIBean("n", 1, 20);
        private ADIBean k = new ADIBean("k", 1, 2);

        @Override
        public List<ADIBean> getList() {
            // New list per call in the order n, k; the elements are the same objects as the
            // fields.
            List<ADIBean> list = new ArrayList<>();
            list.add(n);
            list.add(k);
            return list;
        }

        public ADIBean getN() {
            return n;
        }

        public void setN(ADIBean n) {
            this.n = n;
        }

        public ADIBean getK() {
            return k;
        }

        public void setK(ADIBean k) {
            this.k = k;
        }

        /**
         * Formats the raw int values inside parentheses and ignores on/off, so the defaults give
         * (20,2). It reads ADIBean's private value field directly, which Java allows because both
         * classes are nested in the same outer class. A null n or k throws NullPointerException.
         */
        public String getSettingString() {
            return String.format("(%s,%s)", n.value, k.value);
        }

        @Override
        public String toString() {
            return "BollBean{" +
                    "n=" + n +
                    ", k=" + k +
                    '}';
        }
    }

    /**
     * Two entries, v1=5 and v2=10, both on. Like AmountBean and MaBean, it has no
     * getSettingString.
     */
    public static class VolumeBean extends BaseBean {

        private ADIBean v1 = new ADIBean("v1", 1, 5);
        private ADIBean v2 = new ADIBean("v2", 1, 10);

        @Override
        public List<ADIBean> getList() {
            // New list per call, order v1 then v2, with elements shared with the fields.
            List<ADIBean> list = new ArrayList<>();
            list.add(v1);
            list.add(v2);
            return list;
        }

        public ADIBean getV1() {
            return v1;
        }

        public void setV1(ADIBean v1) {
            this.v1 = v1;
        }

        public ADIBean getV2() {
            return v2;
        }

        public void setV2(ADIBean v2) {
            this.v2 = v2;
        }

        @Override
        public String toString() {
            return "VolumeBean{" +
                    "v1=" + v1 +
                    ", v2=" + v2 +
                    '}';
        }
    }

    /**
     * Same shape and defaults as VolumeBean (a1=5, a2=10, both on), but read and written under its
     * own key, amount.
     */
    public static class AmountBean extends BaseBean {

        private ADIBean a1 = new ADIBean("a1", 1, 5);
        private ADIBean a2 = new ADIBean("a2", 1, 10);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(a1);
            list.add(a2);
            return list;
        }

        public ADIBean getA1() {
            return a1;
        }

        public void setA1(ADIBean a1) {
            this.a1 = a1;
        }

        public ADIBean getA2() {
            return a2;
        }

        public void setA2(ADIBean a2) {
            this.a2 = a2;
        }

        @Override
        public String toString() {
            return "AmountBean{" +
                    "a1=" + a1 +
                    ", a2=" + a2 +
                    '}';
        }
    }

    /**
     * Three entries, s=12, l=26 and m=9, all on. getList and getSettingString both use the order
     * s, l, m.
     */
    public static class MacdBean extends BaseBean {

        private ADIBean s = new ADIBean("s", 1, 12);
        private ADIBean l = new ADIBean("l", 1, 26);
        private ADIBean m = new ADIBean("m", 1, 9);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(s);
            list.add(l);
            list.add(m);
            return list;
        }

        public ADIBean getS() {
            return s;
        }

        public void setS(ADIBean s) {
            this.s = s;
        }

        public ADIBean getL() {
            return l;
        }

        public void setL(ADIBean l) {
            this.l = l;
        }

        public ADIBean getM() {
            return m;
        }

        public void setM(ADIBean m) {
            this.m = m;
        }

        /**
         * The defaults render as (12,26,9); on/off is not consulted, and a null entry throws
         * NullPointerException.
         */
        public String getSettingString() {
            return String.format("(%s,%s,%s)", s.value, l.value, m.value);
        }

        @Override
        public String toString() {
            return "MacdBean{" +
                    "s=" + s +
                    ", l=" + l +
                    ", m=" + m +
                    '}';
        }
    }

    /**
     * Three entries, n=9, m1=3 and m2=3, all on, mapped to JSON keys of the same names.
     */
    public static class KdjBean extends BaseBean {

        private ADIBean n = new ADIBean("n", 1, 9);
        private ADIBean m1 = new ADIBean("m1", 1, 3);
        private ADIBean m2 = new ADIBean("m2", 1, 3);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(n);
            list.add(m1);
            list.add(m2);
            return list;
        }

        public ADIBean getN() {
            return n;
        }

        public void setN(ADIBean n) {
            this.n = n;
        }

        public ADIBean getM1() {
            return m1;
        }

        public void setM1(ADIBean m1) {
            this.m1 = m1;
        }

        public ADIBean getM2() {
            return m2;
        }

        public void setM2(ADIBean m2) {
            this.m2 = m2;
        }

        /**
         * The defaults give (9,3,3), in the same order that getList uses.
         */
        public String getSettingString() {
            return String.format("(%s,%s,%s)", n.value, m1.value, m2.value);
        }

        @Override
        public String toString() {
            return "KdjBean{" +
                    "n=" + n +
                    ", m1=" + m1 +
                    ", m2=" + m2 +
                    '}';
        }
    }

    /**
     * Field names differ from JSON keys: rsis, rsil and rsim are read from and written to rsi_s,
     * rsi_l and rsi_m, which also match each entry's name. Defaults are 6, 12 and 24, all on.
     */
    public static class RsiBean extends BaseBean {

        @SerializedName("rsi_s")
        private ADIBean rsis = new ADIBean("rsi_s", 1, 6);
        @SerializedName("rsi_l")
        private ADIBean rsil = new ADIBean("rsi_l", 1, 12);
        @SerializedName("rsi_m")
        private ADIBean rsim = new ADIBean("rsi_m", 1, 24);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(rsis);
            list.add(rsil);
            list.add(rsim);
            return list;
        }

        public ADIBean getRsis() {
            return rsis;
        }

        public void setRsis(ADIBean rsis) {
            this.rsis = rsis;
        }

        public ADIBean getRsil() {
            return rsil;
        }

        public void setRsil(ADIBean rsil) {
            this.rsil = rsil;
        }

        public ADIBean getRsim() {
            return rsim;
        }

        public void setRsim(ADIBean rsim) {
            this.rsim = rsim;
        }

        /**
         * The defaults give (6,12,24), whatever each entry's onOff is.
         */
        public String getSettingString() {
            return String.format("(%s,%s,%s)", rsis.value, rsil.value, rsim.value);
        }

        @Override
        public String toString() {
            return "RsiBean{" +
                    "rsis=" + rsis +
                    ", rsil=" + rsil +
                    ", rsim=" + rsim +
                    '}';
        }
    }

    /**
     * wrs and wrl map to the JSON keys wr_s and wr_l, with defaults 6 and 10, both on.
     */
    public static class WrBean extends BaseBean {

        @SerializedName("wr_s")
        private ADIBean wrs = new ADIBean("wr_s", 1, 6);
        @SerializedName("wr_l")
        private ADIBean wrl = new ADIBean("wr_l", 1, 10);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(wrs);
            list.add(wrl);
            return list;
        }

        public ADIBean getWrs() {
            return wrs;
        }

        public void setWrs(ADIBean wrs) {
            this.wrs = wrs;
        }

        public ADIBean getWrl() {
            return wrl;
        }

        public void setWrl(ADIBean wrl) {
            this.wrl = wrl;
        }

        /**
         * The defaults give (6,10).
         */
        public String getSettingString() {
            return String.format("(%s,%s)", wrs.value, wrl.value);
        }

        @Override
        public String toString() {
            return "WrBean{" +
                    "wrs=" + wrs +
                    ", wrl=" + wrl +
                    '}';
        }
    }

    /**
     * A single entry, ccin, under key cci_n with default 14, so getList returns a one-element
     * list.
     */
    public static class CciBean extends BaseBean {

        @SerializedName("cci_n")
        private ADIBean ccin = new ADIBean("cci_n", 1, 14);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(ccin);
            return list;
        }

        public ADIBean getCcin() {
            return ccin;
        }

        public void setCcin(ADIBean ccin) {
            this.ccin = ccin;
        }

        /**
         * The default gives (14).
         */
        public String getSettingString() {
            return String.format("(%s)", ccin.value);
        }

        @Override
        public String toString() {
            return "CciBean{" +
                    "ccin=" + ccin +
                    '}';
        }
    }

    /**
     * Three entries, b1=6, b2=12 and b3=24, all on. None is annotated, so the JSON keys equal the
     * field names.
     */
    public static class BiasBean extends BaseBean {

        private ADIBean b1 = new ADIBean("b1", 1, 6);
        private ADIBean b2 = new ADIBean("b2", 1, 12);
        private ADIBean b3 = new ADIBean("b3", 1, 24);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(b1);
            list.add(b2);
            list.add(b3);
            return list;
        }

        public ADIBean getB1() {
            return b1;
        }

        public void setB1(ADIBean b1) {
            this.b1 = b1;
        }

        public ADIBean getB2() {
            return b2;
        }

        public void setB2(ADIBean b2) {
            this.b2 = b2;
        }

        public ADIBean getB3() {
            return b3;
        }

        public void setB3(ADIBean b3) {
            this.b3 = b3;
        }

        /**
         * The defaults give (6,12,24).
         */
        public String getSettingString() {
            return String.format("(%s,%s,%s)", b1.value, b2.value, b3.value);
        }

        @Override
        public String toString() {
            return "BiasBean{" +
                    "b1=" + b1 +
                    ", b2=" + b2 +
                    ", b3=" + b3 +
                    '}';
        }
    }

    /**
     * psy maps by its field name and psyMa through psy_ma; defaults are 12 and 6, both on.
     */
    public static class PsyBean extends BaseBean {

        private ADIBean psy = new ADIBean("psy", 1, 12);
        @SerializedName("psy_ma")
        private ADIBean psyMa = new ADIBean("psy_ma", 1, 6);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(psy);
            list.add(psyMa);
            return list;
        }

        public ADIBean getPsy() {
            return psy;
        }

        public void setPsy(ADIBean psy) {
            this.psy = psy;
        }

        public ADIBean getPsyMa() {
            return psyMa;
        }

        public void setPsyMa(ADIBean psyMa) {
            this.psyMa = psyMa;
        }

        /**
         * The defaults give (12,6).
         */
        public String getSettingString() {
            return String.format("(%s,%s)", psy.value, psyMa.value);
        }

        @Override
        public String toString() {
            return "PsyBean{" +
                    "psy=" + psy +
                    ", psyMa=" + psyMa +
                    '}';
        }
    }

    /**
     * One setting: a label, an int switch and an int value. MaBean.isOn treats the switch as on
     * only when it equals 1. Values are not range-checked, so 0 or negatives pass straight into
     * getSettingString output.
     */
    public static class ADIBean {
        private String name;
        /**
         * The JSON key is on_off while the Java field is onOff; name and value use their field
         * names as keys.
         */
        @SerializedName("on_off")
        private int onOff;
        private int value;

        /**
         * The only constructor, used by every group to set its defaults; the class declares no
         * no-argument constructor.
         */
        public ADIBean(String name, int onOff, int value) {
            this.name = name;
            this.onOff = onOff;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "ADIBean{" +
                    "name='" + name + '\'' +
                    ", onOff=" + onOff +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Common base of every group. getList lets callers treat all groups alike as an ordered entry
     * list. update_time and type are package-private fields that Gson fills from keys of the same
     * names inside each group's JSON object.
     */
    public static abstract class BaseBean {
        abstract public List<ADIBean> getList();

        /**
         * No default is set, so update_time stays 0 and type stays null unless JSON or a setter
         * supplies a value.
         */
        long update_time;
        String type;

        public long getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
