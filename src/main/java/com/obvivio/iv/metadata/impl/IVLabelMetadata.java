/*
 * Serves metadata for one label: it reports "Base" and "Style" as its basic types, answers "Style"
 * by converting the label's font to a JSON form, and passes every other type to the superclass.
 */
package com.obvivio.iv.metadata.impl;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVLabelMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVLabel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.json.JSONException;

public class IVLabelMetadata extends IVElementMetadata 
                             implements IIVLabelMetadata {

    
    private IIVLabel ivLabel;
    
    protected static Set<String> BASIC_METADATA_TYPES = null;
    
    static{
        // A LinkedHashSet keeps insertion order, so callers see "Base" before "Style".
        Set<String> s = new LinkedHashSet<String>();
        s.add("Base");
        s.add("Style");
        // Wrapped as unmodifiable and shared by every instance, so any add or remove through the
        // returned set throws UnsupportedOperationException.
        BASIC_METADATA_TYPES = Collections.unmodifiableSet(s);
    }
    
    /**
     * Constructor
     * 
     * @param label       the iv label object
     * @param context     the iv context
     */
    public IVLabelMetadata(IIVLabel label, IIVContext context){
        super(context);
        
        ivLabel = label; 
    }
    
    @Override
    public Set<String> getBasicMetadataTypes(){
        
        return BASIC_METADATA_TYPES;
    }

    /* (non-Javadoc)
     * @see com.obvivio.iv.metadata.IIVLabelMetadata#getFont()
     */
    @Override
    public Object getFont() throws JSONException{
        
        return makeJsonFont(ivLabel.getIVFont().getFont());
    }

    // "Style" metadata is the label's font; everything else is handled by the superclass
    @Override
    public Object getMetadata(String metaType, boolean legacy)
        throws JSONException, IVExecutionException{
        
        Object data = null;
        // The match is case-sensitive, and the legacy flag is ignored for "Style"; a null metaType
        // throws NullPointerException here.
        if (metaType.equals("Style")){
            data = getFont();
        }else{
            data = super.getMetadata(metaType, legacy);
        }
        return data;
    }

    @Override
    public IIVElement getElement(){
        return ivLabel;
    }
}
