/*
 * Pairs a program's metadata response with its context response; the two getters return the
 * program metadata and the program context list only when the base reports it is initialized, and
 * null otherwise.
 */
package sdk.contentdirect.webservice.models;

import sdk.contentdirect.webservice.message.RetrieveProgramContext;
import sdk.contentdirect.webservice.message.RetrieveProgramMetadata;

public class MergedProgram extends MergedBase<RetrieveProgramMetadata.Response, RetrieveProgramContext.Response> {

    public MergedProgram(RetrieveProgramMetadata.Response metadataResponse, RetrieveProgramContext.Response contextResponse) {
        super(metadataResponse, contextResponse);
    }

    @Override
    protected void mergeResponses() {

    }

    public java.util.List<ProgramContext> getProgramContext() {
        if (isInitialized()) {
            return contextResponse.ProgramContexts;
        } else {
            return null;
        }
    }

    public Program getProgramMetadata() {
        if (isInitialized()) {
            return metadataResponse.Program;
        } else {
            return null;
        }
    }
}
