package GarnoRio;

class LzmaEncoderProps extends TypedValue{
   public LzmaEncoderProps() {
      this.setIntWithFlag(27, 4, false);
      this.indent = 3;
   }
}
