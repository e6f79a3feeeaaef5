package GarnoRio;

class LzmaCoder extends ByteTransformBase {
   BitModel headerCoder;
   BitTreeCoder lengthCoder;
   BitTreeCoder posCoder;
   BitTreeCoder distCoder;
   BitTreeCoder lenCoder;
   BitTreeCoder repCoder;
   BitTreeCoder repG0Coder;
   BitTreeCoder repG1Coder;
   BitTreeCoder matchCoder;
   FlagBit sigBits = new FlagBit();
   private boolean headerChecked = false;

   public LzmaCoder() {
      this.headerCoder = new BitModel();
      this.lengthCoder = new BitTreeCoder();
      this.posCoder = new BitTreeCoder();
      this.distCoder = new BitTreeCoder();
      this.lenCoder = new BitTreeCoder();
      this.repCoder = new BitTreeCoder();
      this.repG0Coder = new BitTreeCoder();
      this.repG1Coder = new BitTreeCoder();
      this.matchCoder = new BitTreeCoder();
      this.tagNumber = 48;
   }

   @Override
   public void writeTo(OutputSink out) throws CipherException {
      OutputSink content = new OutputSink();
      this.headerCoder.writeTo(content);
      this.lengthCoder.writeTo(content);
      this.posCoder.writeTo(content);
      this.distCoder.writeTo(content);
      this.lenCoder.writeTo(content);
      this.repCoder.writeTo(content);
      this.repG0Coder.writeTo(content);
      this.repG1Coder.writeTo(content);
      this.matchCoder.writeTo(content);
      if(this.sigBits.isPresent()) {
         this.sigBits.setTag(160);
         this.sigBits.writeTo(content);
      }

      content.setTagNumber(this.tagNumber);
      out.writeRaw(content.buildEncoding());
   }

   @Override
   protected int decode(byte[] data, int offset) {

      int pos = this.headerCoder.parse(data, offset);
      offset=pos;
      if(!this.headerCoder.parsed) {
         return pos;
      } else {
         pos = this.lengthCoder.parse(data, offset);
         if(!this.lengthCoder.parsed) {
            return pos;
         } else {
            pos = this.posCoder.parse(data, pos);
            if(!this.posCoder.parsed) {
               return pos;
            } else {
               pos = this.distCoder.parse(data, pos);
               if(!this.distCoder.parsed) {
                  return pos;
               } else {
                  pos = this.lenCoder.parse(data, pos);
                  if(!this.lenCoder.parsed) {
                     return pos;
                  } else {
                     pos = this.repCoder.parse(data, pos);
                     if(!this.repCoder.parsed) {
                        return pos;
                     } else {
                        pos = this.repG0Coder.parse(data, pos);
                        if(!this.repG0Coder.parsed) {
                           return pos;
                        } else {
                           pos = this.repG1Coder.parse(data, pos);
                           if(!this.repG1Coder.parsed) {
                              return pos;
                           } else {
                              pos = this.matchCoder.parse(data, pos);
                              if(!this.matchCoder.parsed) {
                                 return pos;
                              } else {
                                 if(!this.headerChecked) {
                                    if(pos >= data.length) {
                                       return this.completeParse(data, pos);
                                    }

                                    this.checkHeader(data, pos);
                                 }

                                 if(this.sigBits.isPresent()) {
                                    pos = this.sigBits.parse(data, pos);
                                 }

                                 return this.completeParse(data, pos);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   private void checkHeader(byte[] data, int offset) {
      if(this.peekTag(data, offset) == 48) {
         this.sigBits.setPresent(true);
      }

      this.headerChecked = true;
   }
}
