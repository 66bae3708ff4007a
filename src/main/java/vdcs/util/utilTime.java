package vdcs.util;

/**
 * 时间相关的对象
 */

public class utilTime extends vdcs.util.time.utilTime {

}
