package com.solroto.applite.duas.contas.ritmos.delegate;

import com.dbmulti.app.client.hook.delegate.ComponentDelegate;

/**
 * Component hook of the clones; the engine calls nothing on it.
 */
public class DBComponentDelegate implements ComponentDelegate {
}
