package com.jalsafen.perksdk;

/* Implemented by the SDK's caller to hear of its events */
public interface PerkListener {
	void onPerkEvent(String message);
}
