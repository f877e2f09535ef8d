/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package com.valvozo.emonitorcnCN.service;

public class MyPushIntentService {
}
