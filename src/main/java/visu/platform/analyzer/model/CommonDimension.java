/*
 * JPA entity for one row of BI_COMMON_DIMENSION: a value, eight attribute slots and a position,
 * tied to its CommonDimensionMeta through the metaId column. Mapping annotations sit on the
 * getters, so every getter and setter pair maps to a column of the same name.
 */
package visu.platform.analyzer.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One value of a dimension template, with up to eight attributes; the engine joins fact columns
 * to DATAVALUE and sorts by POSITION.
 */
@Entity
@Table(name = "BI_COMMON_DIMENSION")
public class CommonDimension implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key with no generator, so it must be set before saving; CommonDimensionMeta.doAfter
	 * fills a random UUID without dashes when it is null.
	 */
	private String dimensionId;

	private String dataValue;

	/**
	 * Eight fixed attribute slots, each a column of its own; a value with fewer attributes leaves
	 * the rest null.
	 */
	private String attribute0;

	private String attribute1;

	private String attribute2;

	private String attribute3;

	private String attribute4;

	private String attribute5;

	private String attribute6;

	private String attribute7;

	/**
	 * Primitive, so a row that was never given a position holds 0 rather than null.
	 */
	private int position;

	private CommonDimensionMeta dimensionMeta;

	@Id
	public String getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(String dimensionId) {
		this.dimensionId = dimensionId;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public String getAttribute0() {
		return attribute0;
	}

	public void setAttribute0(String attribute0) {
		this.attribute0 = attribute0;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public void setAttribute5(String attribute5) {
		this.attribute5 = attribute5;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public void setAttribute6(String attribute6) {
		this.attribute6 = attribute6;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public void setAttribute7(String attribute7) {
		this.attribute7 = attribute7;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Owning side of the meta's commonDimensions (mappedBy "dimensionMeta"), so this reference,
	 * not the meta's set, is what writes the metaId column.
	 */
	@ManyToOne
	@JoinColumn(name = "metaId")
	public CommonDimensionMeta getDimensionMeta() {
		return dimensionMeta;
	}

	public void setDimensionMeta(CommonDimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}
}
