/*
 * Unchecked exception that carries only a message.
 */
package com.veldavel.xanimateclock.treeview;

public class TreeViewException extends RuntimeException {
	public TreeViewException(String message) {
		super(message);
	}
}
