package com.sollenex.android.trade.model;

import java.io.Serializable;

public class TradeBroker implements Serializable {

}
