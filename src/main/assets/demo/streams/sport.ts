Placeholder media for the demo provider, written for this project: it holds no picture or sound; the libVLC stand-in (stubs/libvlc) reads what it declares.
#STUB-MEDIA
video=1280x720
audio=Stereo
