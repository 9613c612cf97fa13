/*
 * EpisodeItemModel with no additions, used as the type of BaseModuleModel's current progress.
 */
package com.evtetec.horizonhttp.datamodel.modules;

import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

public class ProgressModel extends EpisodeItemModel {


	public ProgressModel() {
		super();
	}
}
