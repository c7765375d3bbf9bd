/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * its component hook. The stand-in runs no clone code, so it calls nothing on it.
 */
package com.dbmulti.app.client.hook.delegate;

public interface ComponentDelegate {
}
