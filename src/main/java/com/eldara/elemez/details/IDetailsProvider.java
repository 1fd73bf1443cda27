/*
 * Bit flags choose which groups of details a provider returns; Changing is 2|4|8 = 14 and All is
 * 15.
 */
package com.eldara.elemez.details;

public interface IDetailsProvider {

	public static int Unchanging = 1;
	public static int InfrequentChanging = 2;
	public static int FrequentlyChanging = 4;
	public static int ApkDetails = 8;
	
	public static int Changing = InfrequentChanging | FrequentlyChanging | ApkDetails;
	public static int All = Unchanging | Changing;
	
	Details getDetails(int flags);
}
