/*
 * Immutable template description with one mutable MvTemplate slot; equals and hashCode rest on the
 * id alone.
 */
package com.quavovo.hsing.model;

public final class Template {

  private final int id;

  private final String name;

  private final String path;

  private final String preview_path;

  private final String version;

  /**
   * The only non-final field, so setMvTemplate can attach or replace it after construction.
   */
  private MvTemplate mvTemplate;

  public Template(int id, String name, String path, String preview_path, String version, MvTemplate mvTemplate) {
    this.id = id;
    this.name = name;
    this.path = path;
    this.preview_path = preview_path;
    this.version = version;
    this.mvTemplate = mvTemplate;
  }

  public final int getId () {
    return this.id;
  }

  public final MvTemplate getMvTemplate() {
    return this.mvTemplate;
  }

  public final String getName () {
    return this.name;
  }

  public final String getPath () {
    return this.path;
  }

  public final String getPreview_path() {
    return this.preview_path;
  }

  public final String getVersion() {
    return this.version;
  }

  @Override
  public boolean equals(Object other) {
    // Two templates with id 7 are equal even if their names or paths differ; a null or
    // non-Template argument gives false.
    if (other instanceof Template) {
      Template template = (Template) other;
      return this.id == template.id;
    } else {
      return false;
    }
  }

  public final void setMvTemplate(MvTemplate mvTemplate) {
    this.mvTemplate = mvTemplate;
  }

  @Override
  public int hashCode() {
    // Returning the id keeps hashCode consistent with equals, since equal objects share an id.
    return this.id;
  }
}
