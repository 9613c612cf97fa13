package sdk.contentdirect.webservice.models;

import sdk.contentdirect.webservice.util.Enumerations;

/**
 * A payment instrument; the type is sent as the service's code.
 */
public class PaymentInstrument {

    public Integer Id;
    public String Name;
    public GooglePlayAccount GooglePlayAccount;
    private Integer Type;

    public Enumerations.PaymentInstrumentTypeEnum getType() {
        return Enumerations.PaymentInstrumentTypeEnum.getEnum(Type);
    }

    public void setType(Enumerations.PaymentInstrumentTypeEnum type) {
        Type = type.getValue();
    }
}
