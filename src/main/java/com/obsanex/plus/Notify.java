/*
 * Supplies nine fixed string literals through static getters, one literal per getter. The class
 * holds no fields and does no work at runtime. Each call to a given getter returns the same
 * constant, and no getter depends on another getter or on call order.
 */
package com.obsanex.plus;

public class Notify {

    public static String getEncodedValue1() {
        return "aWQ6NDU2ZmQ1NGNlOThmZHZydnI";
    }

    public static String getEncodedValue2() {
        return "aWQ6eHV5eGNoaWY5b2d1dnh4MXI";
    }

    public static String getEncodedValue3() {
        return "aWQ6a3l6Ym02Z251Z2FzNzViZTU";
    }

    public static String getEncodedValue4() {
        return "aWQ6NTM2bXRobjF6c3h6Yng2YnM";
    }

    public static String getEncodedValue5() {
        return "aXBpOWtsc2VreXN5a3lhY28=";
    }

    public static String getEncodedValue6() {
        return "YThoaTFzYnQ1czN1M3Nxa2U=";
    }

    public static String getEncodedValue7() {
        return "dWNzY2M1bTl5a2p5Z3V0cjU=";
    }

    public static String getEncodedValue8() {
        return "MDJ4aG13cHVjbjhja3I0ZTk=";
    }

    public static String getEncodedValue9() {
        return "Y29tLnRyaXRvZ3VpZGUucGx1cw==";
    }

}
