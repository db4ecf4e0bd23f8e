/*
 * One media group owned by a HeaderFilterList. Its text fields start as empty strings and items as
 * an empty list, so none is null after construction.
 */
package com.mivorio.dev130378.app241568;

import java.util.ArrayList;
import java.util.List;

final class MediaGroup {
	final HeaderFilterList owner;
	String				title;
	String				subtitle;
	String				link;
	String				imageUrl;
	List				items;
		
	private MediaGroup(HeaderFilterList myOwner) {
		super();
		owner = myOwner;
		this.title = "";
		this.subtitle = "";
		this.link = "";
		this.imageUrl = "";
		this.items = new ArrayList();
	}

	MediaGroup(HeaderFilterList myOwner, byte unused) {
		this(myOwner);
	}
}
