/*
 * Builds MDX-style formula strings from page metadata. Identifiers are split with
 * Util.parseIdentifier and their segments are rewritten: date dimensions get a unit suffix on the
 * first segment, attributes get a property wrapper on the second, and measures get a [Measures]
 * prefix and an aggregation wrapper. processDateAttributeFormula feeds
 * getSingleDateHierarchyFormual, and both date builders call getDateHierarchName. All methods are
 * static and share no state.
 */
package visu.platform.analyzer.page.support;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.plexus.util.StringUtils;

import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.model.support.ParameterProvider;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.DateAttributeEnum;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;
import visu.platform.analyzer.page.meta.filter.Condition;
import visu.platform.analyzer.page.meta.filter.ConditionOpEnum;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;

public class FormulaHelper {

	/**
	 * Examples: hierarchy "[Time]" with local "[Year]" gives "[Time].[Year]". A null hierarchy
	 * with role Dimension gives "[Year].[Year]", and with any other role gives
	 * "[Measures].[Year]".
	 */
	public static String getFormula(String hierarchyName,String localName,RoleEnum role){
		return hierarchyName!=null?hierarchyName+"."+localName:
		 ( role==RoleEnum.Dimension? localName+"."+localName: "[Measures]."+localName);
	}
	
	public static String getSingleDateHierarchyFormual(String name,DateAttributeEnum currentDateUnit){
			
			String dimensionName = Util.parseIdentifier(name).get(0).toString();  	
			// The suffix goes just before the first ']', so the first segment must print with a
			// closing bracket; if the first segment prints as "[OrderDate]", QUARTER yields
			// "[OrderDate_Q]".
			int index=dimensionName.indexOf("]");
			switch (currentDateUnit) {
			case ORIGINAL:
				// ORIGINAL returns only the suffixed dimension, with no value formula appended.
				dimensionName = dimensionName.substring(0,index)+"_T]";
				return dimensionName;
			case YEAR:
				// YEAR keeps the whole input name unsuffixed and appends the unit's value formula.
				String hier=getDateHierarchName(name);
				return hier+"."+currentDateUnit.getValueFormula();
			case QUARTER:
				dimensionName = dimensionName.substring(0,index)+"_Q]";
				break;
			case MONTH:
				dimensionName = dimensionName.substring(0,index) +"_M"+"]";
				break;
			case DAY:
				dimensionName = dimensionName.substring(0,index)+"_D"+"]";
				break;
			case HOUR:
				dimensionName = dimensionName.substring(0,index)+"_H"+"]";
				break;
			case MINUTE:
				dimensionName = dimensionName.substring(0,index)+"_MI"+"]";
				break;
			case SECOND:
				dimensionName = dimensionName.substring(0,index)+"_S"+"]";
				break;
			// Any other unit leaves the dimension unsuffixed but still appends its value formula.
			default:
				break;
			}
			
			String formula= dimensionName+"."+currentDateUnit.getValueFormula();
			return formula;
	 }
	
	/**
	 * Same suffix rules as getSingleDateHierarchyFormual, but only the suffixed dimension is
	 * returned with no value formula. The exceptions are YEAR, which appends the value formula to
	 * the bare first segment, and ORIGINAL, which here falls through to the common return.
	 */
	public static String getSingleDateFormual(String name,DateAttributeEnum currentDateUnit){
		
		String dimensionName = Util.parseIdentifier(name).get(0).toString();  	
		int index=dimensionName.indexOf("]");
		switch (currentDateUnit) {
		case ORIGINAL:
			dimensionName = dimensionName.substring(0,index)+"_T]";
			break;
		case YEAR:
			String hier=dimensionName;
			return hier+"."+currentDateUnit.getValueFormula();
		case QUARTER:
			dimensionName = dimensionName.substring(0,index)+"_Q]";
			break;
		case MONTH:
			dimensionName = dimensionName.substring(0,index) +"_M"+"]";
			break;
		case DAY:
			dimensionName = dimensionName.substring(0,index)+"_D"+"]";
			break;
		case HOUR:
			dimensionName = dimensionName.substring(0,index)+"_H"+"]";
			break;
		case MINUTE:
			dimensionName = dimensionName.substring(0,index)+"_MI"+"]";
			break;
		case SECOND:
			dimensionName = dimensionName.substring(0,index)+"_S"+"]";
			break;
		default:
			break;
		}
		
		String hierName=getDateHierarchName(dimensionName);
		return hierName;
 }
	/**
	 * Returns its input unchanged, so the date builders' results are exactly the strings they
	 * assemble.
	 */
	public static String getDateHierarchName(String name){
		 return name;
	}
	
	public static Condition convert(MeasureFilter filter){
		Condition con=new Condition();
		con.setAggType(filter.getAggreation());
		con.setFormula(filter.getFormula());
		con.setOp1(filter.getD1());
		con.setOp2(filter.getD2());
		filter.getOperEnum().ordinal();
		// The operator is mapped by ordinal position. This relies on the filter's operator enum
		// and ConditionOpEnum listing their values in the same order, so reordering either one
		// changes which operator a filter gets.
		con.setOperator(ConditionOpEnum.fromValue(filter.getOperEnum().ordinal()) );
		
		return con;
	}
	
	public static String getAttributeFormula(Attribute attr){
		String uniqueName = attr.getOrignalFormula();
		// A property of -1 means no property. Otherwise the second segment's name is replaced, for
		// example property 2 on segment "[City]" gives the name attr2(City), and all segments are
		// rejoined with dots.
		if(attr.getProperty()!=-1){
			List<Id.Segment> segments = Util.parseIdentifier(uniqueName);
			if(segments.size() > 1) {
				Id.Segment segment = segments.get(1);
				if(segment instanceof Id.NameSegment){
					String attribute = segment.toString();
					attribute = "attr"+attr.getProperty()+"(" +   Util.stripBrackets(attribute)  +  ")";
					new Id.NameSegment(attribute);
					((Id.NameSegment)segment).setName(attribute);
				}
			}
			StringBuffer sb = new StringBuffer();
			for(Id.Segment segment : segments) {
				sb.append(segment.toString());
				sb.append(".");
			}
			uniqueName = sb.substring(0,sb.length()-1);
		}
		
		// Converted attributes collapse the whole unique name into one "[$...]" segment.
		if(attr.isConverted()){
			uniqueName = "[$" + Util.stripBrackets(uniqueName) + "]";
		}		
		// A single-segment name is doubled, so "[X]" becomes "[X].[X]", matching getFormula's
		// dimension form.
		if (!uniqueName.contains("."))
			return uniqueName + "." + uniqueName;
		else
			return uniqueName;
	}
	
	
	public static String getMeasureFormula(Measure measure){
		String formula=measure.getOrignalFormula();
		
		// A converted measure skips the prefix and aggregation logic. Dropping the first character
		// turns "[Sales]" into "[Measures].[$Sales]".
		if(measure.isConverted()){
			StringBuilder sb=new StringBuilder();
			sb.append("[Measures]");
			sb.append(".");
			sb.append("[$");
			sb.append(formula.substring(1));
			
			return sb.toString();
		}		
		// Only Value measures are prefixed here. Other types must already contain at least two
		// segments, because the aggregation branch reads segment index 1.
		if(!formula.startsWith("[Measures]")  &&measure.getType()==MeasureTypeEnum.Value)
			formula="[Measures]."+formula;
		
		// None, Agg and null keep the formula as is. Any other aggregation wraps the bare
		// second-segment name, for example "Sales" taken from "[Measures].[Sales]", in that
		// aggregation's formula.
		if(measure.getAggreation()!=null &&  measure.getAggreation()!=AggreationEnum.None 
				&&measure.getAggreation() !=AggreationEnum.Agg){
			List<Id.Segment> segments=Util.parseIdentifier(formula);
			
			String temp=segments.get(1).toString();
			temp=Util.stripBrackets(temp);
			return "[Measures]."+measure.getAggreation().getFormula(temp) ;
		}else{
			return formula;
		}
	}
	
	public static String getPercentMeasureFormula(Measure measure){
		
		// A missing or None aggregation falls back to Sum, so the percent name always has an
		// aggregation part.
		AggreationEnum agg=measure.getAggreation();
		if(agg==null || agg==AggreationEnum.None)
			agg=AggreationEnum.Sum;
		
		// The result is one bracketed measure name made of the aggregation formula, the
		// bracket-stripped original formula and a _PRECENT suffix.
		return "[Measures].["+agg.getFormula()+"_"+Util.stripBrackets(measure.getOrignalFormula())+"_PRECENT]";
	}
	
	
	
	public static String resolveCalExp(String formula){
		// Matches one bracketed token with no nested brackets, such as "[A]".
		Pattern ParameterPattern = Pattern.compile("\\[([^\\[\\]]*)\\]");
		// A set keeps each distinct token once. Replacing the same token twice would prefix it
		// twice.
		Set<String> set=new HashSet<String>();
		Matcher m = ParameterPattern.matcher(formula);
		
		while(m.find()){
			String group=m.group();
			// Tokens recognised as parameters are left without a prefix.
			if(ParameterProvider.isParameter(group))
				continue;
			else
				set.add(group);
		}
		
		for(String target:set){
			// Every occurrence is replaced, so "[A]+[B]*[A]" becomes
			// "[Measures].[A]+[Measures].[B]*[Measures].[A]".
			formula=StringUtils.replace(formula,target,"[Measures]."+target);
		}
		
		return formula;
	}
	
	public static String processDateAttributeFormula(String formula){
		
		String dimension = MDXParseUtil.extractDimension(formula);
		// The markers are tested from QUARTER down to SECOND and the first match wins.
		if(formula.contains(".[QUARTER]")){
			return FormulaHelper.getSingleDateHierarchyFormual(dimension,DateAttributeEnum.QUARTER);
		}
		if(formula.contains(".[MONTH]")){
			return FormulaHelper.getSingleDateHierarchyFormual(dimension,DateAttributeEnum.MONTH);
		}
		if(formula.contains(".[DAY]")){
			return FormulaHelper.getSingleDateHierarchyFormual(dimension,DateAttributeEnum.DAY);
		}
		if(formula.contains(".[HOUR]")){
			return FormulaHelper.getSingleDateHierarchyFormual(dimension,DateAttributeEnum.HOUR);
		}
		if(formula.contains(".[MINUTE]")){
			return FormulaHelper.getSingleDateHierarchyFormual(dimension,DateAttributeEnum.MINUTE);
		}
		if(formula.contains(".[SECOND]")){
			return FormulaHelper.getSingleDateHierarchyFormual(dimension,DateAttributeEnum.SECOND);
		}
		// A formula with none of these markers, including a year or original-level one, gives
		// null.
		return null;
	}
}
