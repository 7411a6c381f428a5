package com.welsarel.bbs.model;

import java.io.Serializable;

/**
 * Base of the board models (BbsInfo, Content, pvoc's PvocInfo). It has no properties of its own,
 * so json-lib output of a model holds only the model's.
 */
public class BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
