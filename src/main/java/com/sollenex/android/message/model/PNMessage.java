package com.sollenex.android.message.model;

import java.io.Serializable;

public class PNMessage implements Serializable {

}
