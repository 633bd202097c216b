package com.jalsafen.perksdk;

/* Handed in by the caller of PerkManager.trackEvent and kept for the event */
public interface PerkInterface {
}
