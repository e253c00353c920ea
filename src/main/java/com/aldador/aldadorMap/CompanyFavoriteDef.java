package com.aldador.aldadorMap;

/**
 * States of an attachment download from company favourites.
 */
public class CompanyFavoriteDef {
	public static final int COMP_FAVORITE_ATTACHMENT_INFO = 1;
	public static final int COMP_FAVORITE_ATTACHMENT_DOWNLOAD_ACCOUNT_EXPIRED = 2;
	public static final int COMP_FAVORITE_ATTACHMENT_DOWNLOAD_CREDIT_INSUFFICIENT = 3;
}
