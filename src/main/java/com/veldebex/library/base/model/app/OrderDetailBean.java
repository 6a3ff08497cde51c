/*
 * Serializable so that an order can travel as an Intent extra. The numbers are boxed, so any that
 * an answer leaves out stay null.
 */
package com.veldebex.library.base.model.app;

import java.io.Serializable;

/**
 * A work order as the server's verify answers it.
 */
public class OrderDetailBean implements Serializable {
    public Integer id;
    public String title;
    public String userName;
    public String detail;
    /** the expert who is called for this order */
    public Integer professId;
    /** the worker who scanned it */
    public Integer workerId;
}
