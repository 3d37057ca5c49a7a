/*
 * Builds dashboards and a linked data model with BIRT's model API, then serialises and reopens
 * each design so that the assertions read back what was written. A single English session from
 * startModel serves every test. reopen is the shared round trip that each test runs its checks
 * after. One test builds a dashboard in code through DashboardElementFactory. Another reads a
 * portal template through DashboardDesignReader. The third describes categories on a joint data
 * set as JSON and reads them through LinkedDataModelDataSetHandle.
 */
package com.obvivio.birt.report.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.JointDataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ScriptDataSetHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.TextItemHandle;
import org.eclipse.birt.report.model.api.core.UserPropertyDefn;
import org.eclipse.birt.report.model.api.elements.structures.ResultSetColumn;
import org.eclipse.birt.report.model.metadata.MetaDataDictionary;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.icu.util.ULocale;
import com.obvivio.birt.report.engine.api.QueryBuilderFactory;
import com.obvivio.birt.report.model.api.dashboard.DashboardDesignReader;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IAbstractTabHandle;
import com.obvivio.birt.report.model.api.dashboard.ICurrentSelectionsHandle;
import com.obvivio.birt.report.model.api.dashboard.IDashboardHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataViewHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetCaptionHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.birt.report.model.api.dashboard.IParamSettingHandle;
import com.obvivio.birt.report.model.api.dashboard.ISectionHandle;
import com.obvivio.birt.report.model.api.dashboard.ISystemTabHandle;
import com.obvivio.birt.report.model.api.dashboard.ITabHandle;

/**
 * Dashboards and linked data models on designs built with BIRT's model, saved and reopened.
 */
public class DashboardModelTest
{
	private static SessionHandle session;

	@BeforeClass
	public static void startModel( )
	{
		session = new DesignEngine( new DesignConfig( ) ).newSessionHandle( ULocale.ENGLISH );
	}

	/**
	 * Writes the design to bytes and parses them again under a fixed file name, so only what
	 * serialisation keeps survives into the returned design.
	 */
	private static ReportDesignHandle reopen( ReportDesignHandle design )
			throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		design.serialize( out );
		return session.openDesign( "reopened.rptdesign",
				new ByteArrayInputStream( out.toByteArray( ) ) );
	}

	@Test
	public void dashboardSurvivesSaveAndReopen( ) throws Exception
	{
		ReportDesignHandle design = session.createDesign( );
		// A master page is added because a new design has none.
		design.getMasterPages( ).add( design.getElementFactory( ).newSimpleMasterPage( "page" ) );
		DashboardElementFactory factory = new DashboardElementFactory( design );
		IDashboardHandle dashboard = factory.getDashboard( );
		ITabHandle sales = factory.newTab( "sales" );
		sales.setTitle( "Sales" );
		ISectionHandle section = factory.newSection( );
		section.setWidth( "50%" );
		sales.addSection( section );
		IGadgetItemHandle gadget = factory.newGadget( "chart" );
		gadget.setTitle( "Revenue" );
		gadget.setHeight( "150px" );
		gadget.setVisible( false );
		section.addGadget( gadget );
		IGadgetCaptionHandle caption = factory.newGadgetCaption( );
		caption.setProperty( "fontWeight", "bold" );
		gadget.setCaption( caption );
		TextItemHandle text = factory.newTextItem( "note" );
		design.getBody( ).add( text );
		IDataViewHandle view = factory.newDataView( );
		// The data view refers to the text item by its name "note", so the text item must be in
		// the body; after reopening, getReportLetHandle resolves the name to that item.
		view.setProperty( "internalReportLetRef", "note" );
		IParamSettingHandle setting = factory.newParamSetting( );
		setting.setParamName( "region" );
		setting.setValue( "West" );
		view.addParamSetting( setting );
		gadget.add( "content", (DesignElementHandle) view );
		// "5minute" is read back as measure 5 and unit "minute".
		gadget.setProperty( "autoRefresh", "5minute" );
		dashboard.addTab( sales );
		// Adding "costs" at index 0 puts it ahead of "sales", which is why the first tab read back
		// is "costs".
		dashboard.addTabByIndex( factory.newTab( "costs" ), 0 );

		ReportDesignHandle reopened = reopen( design );
		IDashboardHandle walked = new DashboardElementFactory( reopened ).getDashboard( );
		List tabs = walked.getTabs( );
		assertEquals( 2, tabs.size( ) );
		assertEquals( "costs", ( (IAbstractTabHandle) tabs.get( 0 ) ).getName( ) );
		ITabHandle tab = (ITabHandle) walked.getTabByName( "sales" );
		assertEquals( "Sales", tab.getTitle( ) );
		ISectionHandle walkedSection = (ISectionHandle) tab.getSections( ).get( 0 );
		// The width was set as "50%", so its measure reads back as 50.0.
		assertEquals( 50.0, walkedSection.getWidth( ).getMeasure( ), 0.0 );
		IGadgetItemHandle walkedGadget = walkedSection.getAllGadgets( ).get( 0 );
		assertEquals( "Revenue", walkedGadget.getTitle( ) );
		assertEquals( "150px", walkedGadget.getHeight( ).getValue( ).toString( ) );
		assertFalse( walkedGadget.isVisible( ) );
		assertEquals( "bold", walkedGadget.getCaption( ).getProperty( "fontWeight" ) );
		assertEquals( 5, walkedGadget.getAutoRefresh( ).getMeasure( ) );
		assertEquals( "minute", walkedGadget.getAutoRefresh( ).getUnit( ) );
		IDataViewHandle walkedView = (IDataViewHandle) walkedGadget.getContent( );
		assertEquals( "note", walkedView.getReportLetHandle( ).getName( ) );
		assertEquals( "West", walkedView.getParameterSettings( ).get( 0 ).getValue( ) );
		// The gadget's container is the same section, and that section's container is the tab, so
		// the chain gadget, section, tab is rebuilt on reopening.
		assertEquals( walkedSection.getID( ),
				( (ISectionHandle) walkedGadget.getContainer( ) ).getID( ) );
		assertTrue( walkedGadget.getContainer( ).getContainer( ) instanceof ITabHandle );
		// The error list is included in the failure message so that a bad reopen shows what BIRT
		// rejected.
		assertTrue( reopened.getErrorList( ).toString( ), reopened.getErrorList( ).isEmpty( ) );
	}

	@Test
	public void dashboardTemplateOpens( ) throws Exception
	{
		// The template puts the dashboard inside the report property "dashboardView", which
		// DashboardDesignReader takes out before BIRT parses the file. Text properties cover
		// title, width and isVisible; tag properties cover tabs, sections, gadgets, caption and
		// content. customProperties is given as a list-property, which the reader matches by its
		// name attribute alone.
		String template = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.20\" id=\"1\">"
				+ "<property name=\"dashboardView\"><dashboard id=\"2\"><property name=\"tabs\">"
				+ "<tab-element name=\"t1\" id=\"3\"><property name=\"title\">Home</property>"
				+ "<property name=\"sections\"><section id=\"4\"><property name=\"width\">50%</property>"
				+ "<property name=\"gadgets\"><gadget name=\"g1\" id=\"6\">"
				+ "<property name=\"isVisible\">false</property><property name=\"caption\"><gadget-caption id=\"8\">"
				+ "<property name=\"horizontalAlignment\">left</property></gadget-caption></property>"
				+ "<property name=\"content\"><current-selections id=\"7\"/></property></gadget>"
				+ "<gadget name=\"g2\" id=\"9\"><property name=\"content\"><data-selector id=\"10\"/></property></gadget></property>"
				+ "</section></property></tab-element>"
				+ "<system-tab-element name=\"docs\" id=\"61\"><list-property name=\"customProperties\"><ex-property>"
				+ "<name>workingfolder</name><value>/home</value></ex-property></list-property></system-tab-element>"
				+ "</property></dashboard></property></report>";
		ReportDesignHandle design = DashboardDesignReader.openDesign( session,
				"home.dashboard",
				new ByteArrayInputStream( template.getBytes( "UTF-8" ) ) );
		// Reopening after the reader checks that the rebuilt dashboard is serialised like one made
		// in code.
		IDashboardHandle dashboard = new DashboardElementFactory( reopen( design ) ).getDashboard( );
		ITabHandle home = (ITabHandle) dashboard.getTabByIndex( 0 );
		assertEquals( "Home", home.getTitle( ) );
		IGadgetItemHandle gadget = ( (ISectionHandle) home.getSections( ).get( 0 ) ).getAllGadgets( ).get( 0 );
		// The text "false" was stored as a Boolean, so the gadget reads back as hidden.
		assertFalse( gadget.isVisible( ) );
		// The reader stores horizontalAlignment under textAlign, and getHorizontalAlignment
		// returns the value "left".
		assertEquals( "left", gadget.getCaption( ).getHorizontalAlignment( ) );
		assertTrue( gadget.getContent( ) instanceof ICurrentSelectionsHandle );
		assertTrue( ( (ISectionHandle) home.getSections( ).get( 0 ) ).getAllGadgets( ).get( 1 ).getContent( ) instanceof IDataSelectorHandle );
		// The system tab sits in the same "tabs" property as the ordinary tab; its ex-property
		// pair becomes the custom property workingfolder.
		assertEquals( "/home", ( (ISystemTabHandle) dashboard.getTabByName( "docs" ) ).getCustomProperty( "workingfolder" ) );
	}

	@Test
	public void linkedDataModelListsItsColumns( ) throws Exception
	{
		ReportDesignHandle design = session.createDesign( );
		ScriptDataSetHandle customers = design.getElementFactory( ).newScriptDataSet( "customers" );
		ResultSetColumn city = new ResultSetColumn( );
		city.setColumnName( "CITY" );
		city.setDataType( "string" );
		city.setPosition( 1 );
		customers.getPropertyHandle( ScriptDataSetHandle.RESULT_SET_PROP ).addItem( city );
		design.getDataSets( ).add( customers );
		// The query builder binds the script data set's result set column, so CITY is a known
		// column before the model refers to it.
		assertTrue( QueryBuilderFactory.getInstance( )
				.createQueryBuilder( customers )
				.build( )
				.getBindings( )
				.containsKey( "CITY" ) );
		// The joint data set stands for the linked data model. Its categories are kept as a JSON
		// string in a user property defined on the element, so the property must be defined before
		// it is set.
		JointDataSetHandle model = design.getElementFactory( ).newJointDataSet( "sales" );
		model.addDataSet( "customers" );
		UserPropertyDefn categories = new UserPropertyDefn( );
		categories.setName( "categories" );
		categories.setType( MetaDataDictionary.getInstance( ).getPropertyType( "string" ) );
		model.addUserPropertyDefn( categories );
		// The category "Where" has one column "Town". That column refers to data set customers,
		// column CITY, under the alias "c".
		model.setProperty( "categories", "[{\"name\": \"Where\", \"columns\": [{\"name\": \"Town\", "
				+ "\"dataSet\": \"customers\", \"alias\": \"c\", \"column\": \"CITY\"}]}]" );
		design.getDataSets( ).add( model );

		DataSetHandle reopened = reopen( design ).findDataSet( "sales" );
		// LinkedDataModelDataSetHandle.of wraps the reopened joint data set so its categories can
		// be read back.
		LinkedDataModelHandle linked = LinkedDataModelDataSetHandle.of( reopened ).getLinkedDataModel( );
		assertEquals( "sales", linked.getName( ) );
		CategoryHandle category = linked.getCategories( ).get( 0 );
		assertEquals( "Where", category.getName( ) );
		CategoryColumnHandle column = category.getCategoryColumns( ).get( 0 );
		assertEquals( "Town", column.getName( ) );
		// The JSON gives no data type for the column; the test expects "string", the type set on
		// CITY.
		assertEquals( "string", column.getDataType( ) );
		assertEquals( "CITY", column.getResultSetColumn( ).getColumnName( ) );
		// The alias data set leads back to its origin, the customers script data set.
		assertEquals( "customers", column.getAliasDataSet( ).getOriginDataSet( ).getName( ) );
	}
}
