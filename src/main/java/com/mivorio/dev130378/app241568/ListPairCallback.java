/*
 * Callback that hands two lists to its receiver in one call.
 */
package com.mivorio.dev130378.app241568;

import java.util.List;

public interface ListPairCallback 
{
	void onListsReady(List first, List second);
}
