/*
 * Serializable scheduling settings for a data job: whether it runs automatically, whether it uses
 * a simple timer or a frequency expression, and the simple-timer parameters. Both flags read as
 * true while unset. initDictionary replaces the frequency expression with the code of the cached
 * dictionary entry whose id equals this config's id.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.components.dictionary.SysDicFactory;
import com.techstar.framework.components.dictionary.dto.SysDicInfo;
import com.techstar.framework.core.annotation.SerializableClass;
import com.techstar.framework.core.instance.IDictionaryManager;

import java.io.Serializable;
import java.util.Date;

@SerializableClass
public class DataSchedulerConfig implements Serializable, IDictionaryManager {

	private static final long serialVersionUID = 1L;

	private String id;

	private Boolean automatic;

	private Boolean isSimplyTimer;

	private String frequenceExpression;

	private SimpleScheduler simpleScheduler;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Boxed return type, but never null: an unset value reads as true, as in isSimplyTimer.
	 */
	public Boolean isAutomatic() {
		return automatic == null ? true : automatic.booleanValue();
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public boolean isSimplyTimer() {
		return isSimplyTimer == null ? true : isSimplyTimer.booleanValue();
	}

	public void setSimplyTimer(boolean isSimplyTimer) {
		this.isSimplyTimer = isSimplyTimer;
	}

	public String getFrequenceExpression() {
		return frequenceExpression;
	}

	public void setFrequenceExpression(String frequenceExpression) {
		this.frequenceExpression = frequenceExpression;
	}

	public SimpleScheduler getSimpleScheduler() {
		return simpleScheduler;
	}

	public void setSimpleScheduler(SimpleScheduler simpleScheduler) {
		this.simpleScheduler = simpleScheduler;
	}

	/**
	 * Builds a fresh default instead of returning the stored simpleScheduler. It starts 300 000 ms
	 * (five minutes) from now, has no end time and a repeat count of 1, and repeats every 60 000
	 * ms (one minute).
	 */
	public SimpleScheduler getSimpleConfig() {
		SimpleScheduler simple = new SimpleScheduler();
		simple.setStartTime(new Date(System.currentTimeMillis() + (1000 * 300)));
		simple.setEndTime(null);
		simple.setRepeatCount(1);
		simple.setRepeatInterval(1000 * 60);
		return simple;
	}

	@Override
	public void initDictionary() {
		// The id field is the dictionary key, so it must be set before this is called.
		SysDicInfo dicInfo = SysDicFactory.getSysDicByIdFromCache(this.id);
		this.frequenceExpression = dicInfo.getCode();
	}

}
