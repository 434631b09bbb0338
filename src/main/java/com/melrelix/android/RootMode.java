/*
 * Two shell modes: RootShell runs NONROOT with sh and ROOT with su.
 */
package com.melrelix.android;

public enum RootMode {
	ROOT, NONROOT
}
