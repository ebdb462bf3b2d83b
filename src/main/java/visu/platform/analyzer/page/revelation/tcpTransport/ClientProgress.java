/*
 * Serializable holder of a single client progress id, with a getter, a setter and a toString that
 * puts a fixed label before the id; the id starts as null.
 */
package visu.platform.analyzer.page.revelation.tcpTransport;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class ClientProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	private String progressId;

	public void setProgressId(String progressId) {
		this.progressId = progressId;
	}

	public String getProgressId() {
		return progressId;
	}

	public String toString() {
		return "client progressID :" + progressId;
	}
}
