/*
 * Converts a column between measure and attribute form. When the kind differs it builds a new
 * object from the column's original formula; otherwise it returns the same column cast.
 */
package visu.platform.analyzer.page.support;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Column;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;

public class ColumnUtils {
	public static Measure convertMeasure(Column column){
		if(column instanceof Attribute){
			Measure measure=new Measure();
			// An attribute becomes a count measure of type Value over its original formula. Its
			// other settings are not carried over.
			measure.setAggreation(AggreationEnum.Count);
			measure.setFormula(column.getOrignalFormula());
			measure.setType(MeasureTypeEnum.Value);
			
			return measure;
		}
		// A column that is neither an Attribute nor a Measure fails this cast with
		// ClassCastException.
		return (Measure)column;
	}
	
	public static Attribute convertAttribute(Column column){
		if(column instanceof Measure){
			Attribute att=new Attribute();
			att.setFormula(column.getOrignalFormula());
			return att;
		}
		return (Attribute)column;
		
	}
}
