/*
 * Holds the API endpoint that the login screens post to, and the site root.
 */
package com.selrito.ekaoren.http;

public class ApiURL {

	public static String baseUrl = "https://app.testportal.example/api.php";
	
	public static String DomainUrl = "https://app.testportal.example";

}
