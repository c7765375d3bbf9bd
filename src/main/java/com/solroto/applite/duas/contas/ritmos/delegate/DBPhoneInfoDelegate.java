package com.solroto.applite.duas.contas.ritmos.delegate;

import com.dbmulti.app.client.hook.delegate.PhoneInfoDelegate;

/**
 * Phone info hook of the clones; the engine calls nothing on it.
 */
public class DBPhoneInfoDelegate implements PhoneInfoDelegate {
}
