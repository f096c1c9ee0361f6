/*
 * Shared constants for the SDK: the server base address and a version-check address, two tag
 * strings and a share key, platform and publisher identifiers, and two groups of product
 * identifiers.
 */
package com.velvenia.danceonline;

/**
 * Every field is a public static final String compile-time constant, so callers inline the values
 * and must be recompiled after any change here.
 */
public class SDKConfig {
	// 网络接口地址
	public final static String URL = "http://api.game.example";
	/**
	 * This address repeats the base URL instead of building on it, so changing URL does not update
	 * it.
	 */
	public final static String URL_VERSION = "http://api.game.example/forceupdate/publisher";
	public final static String Tag_Google = "google";
	public final static String Tag_Facebook = "facebook";
	public final static String Share = "share";
	/**
	 * Numeric-looking identifiers are kept as Strings; callers needing numbers must parse them.
	 */
	public final static String platformId = "2001";
	public final static String publisher = "xnhd";
	//商品ID
	public final static String product_6 = "655360006";
	/**
	 * Product IDs must stay unique, since duplicate values could not be told apart.
	 */
	public final static String product_30 = "655360030";
	public final static String product_68 = "655360068";
	public final static String product_128 = "655360128";
	public final static String product_328 = "655360328";
	public final static String product_648 = "655360648";
	public final static String product_1648 = "655361648";
	public final static String product_2648 = "655362648";
	public final static String product_Mon = "696320000";
	public final static String product_Sup = "737280000";
	public final static String product_1 = "778240000";
	
	//内购商品ID
	public final static String product_dim1 = "com.island.dim1";
	/**
	 * These IDs run consecutively from dim1 to dim11 in reverse-domain form.
	 */
	public final static String product_dim2 = "com.island.dim2";
	public final static String product_dim3 = "com.island.dim3";
	public final static String product_dim4 = "com.island.dim4";
	public final static String product_dim5 = "com.island.dim5";
	public final static String product_dim6 = "com.island.dim6";
	public final static String product_dim7 = "com.island.dim7";
	public final static String product_dim8 = "com.island.dim8";
	public final static String product_dim9 = "com.island.dim9";
	public final static String product_dim10 = "com.island.dim10";
	public final static String product_dim11 = "com.island.dim11";	
}
