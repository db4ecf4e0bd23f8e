/*
 * One pending icon load: the icons index to fetch, the callback to notify, and the owning
 * IconLoader.
 */
package com.mivorio.dev130378.app241568;

final class LoadRequest {

	public DrawableCallback	listener;
	public int				resourceId;
	
	final IconLoader		owner;
	
	private LoadRequest(IconLoader iconLoader) {
		super();
		owner = iconLoader;
	}

	LoadRequest(IconLoader iconLoader, byte unused) {
		this(iconLoader);
	}

}
