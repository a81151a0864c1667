package com.dalnonia.flashmemo.publiceObject;

/**
 * The signed-in user and the cloud platform (app id) that the services and the sync work for.
 */
public class PublicVariable {
	public static String userId;
	public static String appId;
}
