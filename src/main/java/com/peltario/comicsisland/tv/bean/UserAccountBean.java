/*
 * Serializable holder of account values, all kept as strings with no parsing or checks.
 */
package com.peltario.comicsisland.tv.bean;

import java.io.Serializable;

public class UserAccountBean implements Serializable {
    public String expiretime;
    public String present;
    public String days;
    public String ismonthly;
    public String userid;
    public String discountamount;
    public String usingamount;
}
