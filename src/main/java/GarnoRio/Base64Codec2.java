package GarnoRio;

import sun.misc.BASE64Decoder;

class Base64Codec2 extends BASE64Decoder {

}
