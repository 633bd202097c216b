package com.jalsafen.perksdk;

/* The body of a server's answer */
public class WebServiceResponse {
	public String responseString;
}
