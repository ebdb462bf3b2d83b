/*
 * Describes one formula in a normal-distribution setting: the formula text, two boolean flags and
 * a VerificationMethodEnum. Fields are public and mirrored by plain accessors that store and
 * return values unchanged.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * 正态分布用到的公式项<br>
 * 
 */
@SerializableClass
public class NormalDistributionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String formual;

	public boolean isHistogram;
	
	public boolean isPDC;

	public VerificationMethodEnum verificationWay;

	public String getFormual() {
		return formual;
	}

	public void setFormual(String formual) {
		this.formual = formual;
	}

	/**
	 * Field and getter both use the name isHistogram; bean-style naming turns these accessors into
	 * properties called histogram and PDC.
	 */
	public boolean isHistogram() {
		return isHistogram;
	}

	public void setHistogram(boolean isHistogram) {
		this.isHistogram = isHistogram;
	}

	public boolean isPDC() {
		return isPDC;
	}

	public void setPDC(boolean isPDC) {
		this.isPDC = isPDC;
	}

	public VerificationMethodEnum getVerificationWay() {
		return verificationWay;
	}

	public void setVerificationWay(VerificationMethodEnum verificationWay) {
		this.verificationWay = verificationWay;
	}
}
