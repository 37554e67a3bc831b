/*
 * Holds Android array resource IDs as named compile-time int constants for callers to pass to
 * resource lookups; the class has no methods or state. Each value follows the platform's
 * 0xPPTTEEEE layout: 0x7F030000 splits into package byte 0x7F, type byte 0x03 and entry 0x0000,
 * and every constant here shares the 0x7F03 prefix.
 */
package org.dmfs.carddav.lib;

/**
 * Array resource IDs. Only use it to refer to resource IDs.
 */
public final class ArrayResources
{
	/**
	 * These are static final ints with constant initializers, so Java inlines their values into
	 * every class that reads them, and a changed value only takes effect once those callers are
	 * recompiled.
	 */
	public final static int conflictresolution = 0x7F030000;
	public final static int conflictresolutionvalues = 0x7F030001;
	public final static int dateformats = 0x7F030004;
	public final static int dateformatvalues = 0x7F030005;
	public final static int group_support_option_values = 0x7F030006;
	public final static int group_support_options = 0x7F030007;
	public final static int honour_background_data_options = 0x7F030008;
	public final static int honour_background_data_options_values = 0x7F030009;
	public final static int org_dmfs_android_authenticator_auth_scheme_handlers = 0x7F030011;
	public final static int org_dmfs_android_authenticator_auth_schemes = 0x7F030012;
	public final static int org_dmfs_android_deviceutils_valid_brand_hashes = 0x7F030013;
	public final static int org_dmfs_android_deviceutils_valid_manufacturer_hashes = 0x7F030014;
	public final static int org_dmfs_android_deviceutils_valid_model_hashes = 0x7F030015;
	public final static int org_dmfs_android_deviceutils_valid_product_hashes = 0x7F030016;
	public final static int org_dmfs_android_nextsteps = 0x7F030017;
	public final static int provider_layout = 0x7F030018;
	public final static int provider_logos = 0x7F030019;
	public final static int provider_names = 0x7F03001A;
	public final static int provider_sign_up_links = 0x7F03001B;
	public final static int provider_urls = 0x7F03001C;
	public final static int provider_weights = 0x7F03001D;
	public final static int providers_enabled = 0x7F03001E;
	public final static int providers_mandatory = 0x7F03001F;
	public final static int proxy_type_options = 0x7F030020;
	public final static int proxy_type_values = 0x7F030021;
	public final static int syncinterval = 0x7F030026;
	public final static int syncintervalvalues = 0x7F030027;
	/**
	 * Entry 0x002A is the highest in this class, and each value must stay distinct, since two
	 * names with the same ID would resolve to the same array.
	 */
	public final static int url_pattern = 0x7F03002A;
	public final static int url_values = 0x7F03002B;
}
