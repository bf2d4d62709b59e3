package com.selrito.ekaoren.http;

public class ApiURL {

	public static String baseUrl = "http://app.testportal.example/api.php";
	
	public static String DomainUrl = "http://app.testportal.example";

}
