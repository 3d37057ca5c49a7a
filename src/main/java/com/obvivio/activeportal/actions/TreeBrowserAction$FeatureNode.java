/*
 * Wraps a sidebar feature as tree-node data that can be serialized with the session. Only the
 * feature ID is written. The Feature itself is looked up again from FeatureManager by that ID the
 * first time either getter finds it missing.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.functionality.FeatureManager;
import com.obvivio.activeportal.functionality.config.Feature;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

class TreeBrowserAction$FeatureNode implements Serializable {

	private String featureId;

	/**
	 * Transient, so it is null after deserialization until a getter fills it again by ID.
	 */
	private transient Feature feature;

	public TreeBrowserAction$FeatureNode(Feature feature) {
		this.featureId = feature.getID();
		setFeature(feature);
	}

	public Feature getFeatureViaRequest(HttpServletRequest request) {
		if (feature == null) {
			FeatureManager funmgr = (FeatureManager) FeatureManager
					.getInstance(request);
			this.feature = funmgr.getFeatureByID(featureId);
		}
		return feature;
	}

	public Feature getFeature() {
		if (feature == null) {
			FeatureManager funmgr = (FeatureManager) FeatureManager
					.getInstance(null);
			this.feature = funmgr.getFeatureByID(featureId);
		}
		return feature;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
	}
}
