/*
 * Typed REST response whose data field holds the downloaded artifact.
 */
package de.norbenor.smarthorses.modules.attachments.vo;

import de.norbenor.core.vo.RestResponseBase;

public class ArtifactDownloadRestResponse extends RestResponseBase {
    public Artifact data;
}
