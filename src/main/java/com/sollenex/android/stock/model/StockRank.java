package com.sollenex.android.stock.model;

import java.io.Serializable;

public class StockRank implements Serializable {

}
