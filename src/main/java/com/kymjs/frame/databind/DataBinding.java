package com.kymjs.frame.databind;

import com.kymjs.frame.view.IDelegate;

/**
 * 此类为表达DataBind数据绑定的委托类
 * <p>
 * This class is a expression DataBind data binding of the delegate class
 */
public interface DataBinding<T extends IDelegate, D extends Object> {

}
