package com.obvivio.erni.soapengine.processor;

import com.obvivio.schemas.Data;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateData;
import com.obvivio.schemas.UpdateDataAction;

/**
 * Base of the designer's processors: what a processor answers is an update of a target of the
 * client with JSON data.
 */
public abstract class AbstractExtendableProcessor implements IERNIComponentProcessor
{
	/**
	 * The JSON text is passed on unchanged, as data for target with update action None.
	 */
	protected Update createUpdateData( String target, String json )
	{
		Data data = new Data( );
		data.setJson( json );
		UpdateData updateData = new UpdateData( );
		updateData.setTarget( target );
		updateData.setAction( UpdateDataAction.None );
		updateData.setData( data );
		Update update = new Update( );
		update.setUpdateData( updateData );
		return update;
	}
}
