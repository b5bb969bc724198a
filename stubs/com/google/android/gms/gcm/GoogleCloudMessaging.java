/*
 * Stand-in for Google Cloud Messaging (the GCM server and play-services-gcm cannot be had here):
 * message types read from the intent, and a registration that gives a fresh ID per call.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** The intent's "message_type" extra; an ordinary message carries none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/** Registers this app for the given senders and returns a new registration ID. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		for (String senderId : senderIds) {
			if (senderId == null || senderId.isEmpty()) {
				throw new IOException("INVALID_SENDER");
			}
		}
		// No network call is made: the ID is built locally from the package name and a random
		// UUID, whereas real GCM gets it from Google's servers.
		return context.getPackageName() + ":" + UUID.randomUUID();
	}
}
