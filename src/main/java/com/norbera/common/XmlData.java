package com.norbera.common;

import java.util.Observable;

/** Data that the screens observe: they redisplay when it notifies them. */
@SuppressWarnings("deprecation")
public class XmlData extends Observable {
}
