package fenlelin.app.page.version;

public interface UpgradeDAO {
	/**
	 * Service与Activity通信（接口方式）
	 * @see 开启线程
	 * @param path
	 */
	public void gotoUpgrade(final String path);
}
