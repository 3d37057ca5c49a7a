/*
 * Bundles several text payloads (JSON, metadata, web XML, UI configuration, and the feature and
 * calculation option strings) with a Page and the parameter definitions and values. Each part is
 * stored as given: no text field is parsed, and the parameter values are not checked against the
 * definitions.
 */
package com.obvivio.schemas;

public class Data implements java.io.Serializable
{
	private String allowedFeatureOptions;
	private String calculationFunctions;
	private String featureOptions;
	private String json;
	private String metadata;
	private Page page;
	private ParameterDefinitions parameterDefinitions;
	private ParameterValues parameterValues;
	/**
	 * This field's name starts with two capitals, unlike the others.
	 */
	private String UIConfig;
	private String webxml;

	public String getAllowedFeatureOptions() { return allowedFeatureOptions; }
	public void setAllowedFeatureOptions(String allowedFeatureOptions) { this.allowedFeatureOptions = allowedFeatureOptions; }
	public String getCalculationFunctions() { return calculationFunctions; }
	public void setCalculationFunctions(String calculationFunctions) { this.calculationFunctions = calculationFunctions; }
	public String getFeatureOptions() { return featureOptions; }
	public void setFeatureOptions(String featureOptions) { this.featureOptions = featureOptions; }
	public String getJson() { return json; }
	public void setJson(String json) { this.json = json; }
	public String getMetadata() { return metadata; }
	public void setMetadata(String metadata) { this.metadata = metadata; }
	public Page getPage() { return page; }
	public void setPage(Page page) { this.page = page; }
	public ParameterDefinitions getParameterDefinitions() { return parameterDefinitions; }
	public void setParameterDefinitions(ParameterDefinitions parameterDefinitions) { this.parameterDefinitions = parameterDefinitions; }
	public ParameterValues getParameterValues() { return parameterValues; }
	public void setParameterValues(ParameterValues parameterValues) { this.parameterValues = parameterValues; }
	/**
	 * Because the property name begins with two capitals, JavaBeans introspection keeps it as
	 * UIConfig instead of lowercasing the first letter, so any tool that maps by property name
	 * must use UIConfig.
	 */
	public String getUIConfig() { return UIConfig; }
	public void setUIConfig(String UIConfig) { this.UIConfig = UIConfig; }
	public String getWebxml() { return webxml; }
	public void setWebxml(String webxml) { this.webxml = webxml; }
}
