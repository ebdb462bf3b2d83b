/*
 * Saves and restores page state as files under a contextStore directory, which resolves against
 * the process working directory. Each file is named by the request id. Only the page's VSScreen is
 * stored, as Hessian binary. Restoring builds a new PageContext for the id and the given manager,
 * then attaches the deserialized screen.
 */
package visu.platform.analyzer.page.support;

import com.techstar.framework.hessian.utils.HessianOperUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.PageContextManager;

public class StoreContextHelper {
	public static final String CONTEXT_STORE_PATH="contextStore"+File.separatorChar;
	
	/**
	 * Both paths are canonicalized, so ids like "../x" or "." that resolve outside the store or to
	 * the store itself are rejected.
	 */
	private static File contextFile(String reqId) throws IOException {
		File base=new File(CONTEXT_STORE_PATH).getCanonicalFile();
		File f=new File(base,reqId).getCanonicalFile();
		if(f.equals(base) || !f.toPath().startsWith(base.toPath()))
			throw new IOException("Invalid context id: "+reqId);
		return f;
	}
	
	public static void savePageContext(String reqId,PageContext context) {
		VSScreen screen=context.getScreen();
		byte[] bytes=HessianOperUtils.object2Binary(screen);
		
		try {
			File f=contextFile(reqId);
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
			// A failed save is only printed; callers get no signal.
			e.printStackTrace();
		}
		
	}
	
	public static PageContext reStorePageContext(String reqId,
			PageContextManager builder) {
		
		File f;
		try {
			f=contextFile(reqId);
		} catch (IOException e) {
			e.printStackTrace();
			// An invalid id gives null, the same result as a missing file or a read failure.
			return null;
		}
		if(f.exists()){
			try {
				byte[] bytes;
				bytes = FileUtils.readFileToByteArray(f);
				if(bytes==null)
					return null;
				
				VSScreen screen = (VSScreen) HessianOperUtils.getObject(bytes);
				PageContext context=new PageContext(reqId,builder);
				context.setScreen(screen);
				return context;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
