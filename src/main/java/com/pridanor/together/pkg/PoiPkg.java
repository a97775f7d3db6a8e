package com.pridanor.together.pkg;

import java.util.ArrayList;

/**
 * The places found around the user for a check-in.
 */
public class PoiPkg {

	public ArrayList<PoiItemPkg> items = new ArrayList<PoiItemPkg>();
}
