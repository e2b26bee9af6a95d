package com.daltedex.network;

public final class R {

	private R() {
	}
}
