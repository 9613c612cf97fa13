package com.cd.sdk.lib.models;

/**
 * Base of the content SDK's persisted models, the type the download database's DAOs are bound to.
 */
public abstract class BaseModel {
}
