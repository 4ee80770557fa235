/*
 * Carries a web service reply as a numeric status code and its data as raw text.
 */
package com.melvomex.capture.webmethod;

public class WebServiceResponse {
    public int StatusCode;
    public String Data;
}
