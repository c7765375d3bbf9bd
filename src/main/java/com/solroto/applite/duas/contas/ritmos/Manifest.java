/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.solroto.applite.duas.contas.ritmos;

public final class Manifest {
	public final static class permission {
		public static final String C2D_MESSAGE = "com.solroto.applite.duas.contas.ritmos.permission.C2D_MESSAGE";
	}
}
